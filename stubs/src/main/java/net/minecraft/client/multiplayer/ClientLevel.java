// Stand-in for Minecraft's ClientLevel: the client's view of a world, read from the server level it mirrors.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    /**
     * Every read goes straight to the server level, whereas Minecraft's ClientLevel keeps its own
     * copy, filled from network packets.
     */
    private final ServerLevel mirrored;

    public ClientLevel(ServerLevel mirrored) {
        super(true, mirrored.m_46472_(), mirrored.m_204166_(BlockPos.f_121853_));
        this.mirrored = mirrored;
    }

    public ServerLevel source() {
        return mirrored;
    }

    @Override
    public long m_46467_() {
        return mirrored.m_46467_();
    }

    @Override
    public long getDayTime() {
        return mirrored.getDayTime();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return mirrored.m_8055_(pos);
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return mirrored.m_7702_(pos);
    }

    @Override
    public Collection<BlockEntity> blockEntities() {
        return mirrored.blockEntities();
    }

    /** The server level's entities, then any added on the client itself. */
    @Override
    public List<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(mirrored.getAllEntities());
        all.addAll(super.getAllEntities());
        return all;
    }
}
