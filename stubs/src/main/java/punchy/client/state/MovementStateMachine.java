// Stand-in for Punchy's MovementStateMachine: the spear impact at the end of a spear thrust.
package punchy.client.state;

import net.minecraft.world.entity.HumanoidArm;

public class MovementStateMachine {
    private int impacts;

    public void triggerSpearImpact(HumanoidArm arm) {
        impacts++;
    }

    public int impacts() { return impacts; }
}
