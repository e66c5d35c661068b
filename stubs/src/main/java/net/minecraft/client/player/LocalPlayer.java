// Stand-in for Minecraft's LocalPlayer: the client's copy of the logged-in player, mirrored from the server player.
package net.minecraft.client.player;

import java.util.ArrayList;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class LocalPlayer extends Player {
    @Nullable private Entity mirroredVehicle;

    public LocalPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source.getScoreboardName());
        setUUID(source.m_20148_());
        mirror(source);
    }

    /** Copies what the client would learn from the server: position, rotation, motion, flags, items, effects, vehicle. */
    public void mirror(ServerPlayer source) {
        xo = m_20185_();
        yo = m_20186_();
        zo = m_20189_();
        f_19859_ = m_146908_();
        xRotO = m_146909_();
        m_6034_(source.m_20185_(), source.m_20186_(), source.m_20189_());
        m_146922_(source.m_146908_());
        m_146926_(source.m_146909_());
        setYHeadRot(source.getYHeadRot());
        m_20256_(source.m_20184_());
        setOnGround(source.m_20096_());
        setShiftKeyDown(source.m_6144_());
        m_6842_(source.m_20145_());
        m_19880_().clear();
        m_19880_().addAll(source.m_19880_());
        mirrorInventory(source.m_150109_());
        getActiveEffectsMap().clear();
        for (MobEffectInstance effect : new ArrayList<>(source.m_21220_())) {
            getActiveEffectsMap().put(effect.m_19544_(), effect);
        }
        mirroredVehicle = source.m_20202_();
    }

    /** The client's own part of the player tick (after the keybinds): the pose it works out for itself. */
    public void clientTick() {
        updatePlayerPose();
    }

    private void mirrorInventory(Inventory from) {
        Inventory to = m_150109_();
        for (int slot = 0; slot < to.m_6643_(); slot++) {
            to.setItem(slot, from.m_8020_(slot));
        }
        to.selected = from.selected;
    }

    @Override
    @Nullable public Entity m_20202_() {
        return mirroredVehicle;
    }

    @Override
    public boolean isPassenger() {
        return mirroredVehicle != null;
    }

    @Override
    public void m_8127_() {
        // Only forgets the copied vehicle; Minecraft's version also takes the player off the
        // vehicle's passenger list.
        mirroredVehicle = null;
    }
}
