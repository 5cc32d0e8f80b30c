// Stand-in for Minecraft's Player: a melee attack, critical when falling and not on the ground.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    private PlayerSkin skin = new PlayerSkin(PlayerModelType.WIDE);

    public void attack(Entity target) {
        if (fallDistance > 0 && !onGround()) crit(target);
    }

    /** The critical-hit effect on the target. */
    public void crit(Entity target) {
    }

    public PlayerSkin getSkin() { return skin; }

    public void setSkin(PlayerSkin skin) { this.skin = skin; }
}
