// Stand-in for Punchy's MovementStateMachine: the spear impact at the end of a spear thrust.
package punchy.client.state;

import net.minecraft.world.entity.HumanoidArm;

public class MovementStateMachine {
    public void triggerSpearImpact(HumanoidArm arm) {
    }
}
