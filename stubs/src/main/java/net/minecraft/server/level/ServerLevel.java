// Stand-in for Minecraft's ServerLevel: the server's flat level with ticking, saved data, structures and players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager = new StructureManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<Biome> biome) {
        super(false, dimension, biome);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public StructureManager m_215010_() {
        return structureManager;
    }

    @Nullable
    public Entity m_8791_(UUID uuid) {
        return getEntityByUuid(uuid);
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public void m_8615_(long time) {
        dayTime = time;
    }

    /** Particles are not drawn: the answer is the number of players they would be sent to. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        // Every player in the level counts here; Minecraft counts only the players within range of
        // the position.
        return m_6907_().size();
    }

    /** One server tick of this level: time, block entity tickers, then entities (removed ones leave at the end). */
    public void tick() {
        tickTime();
        tickBlockEntities();
        tickEntities();
    }

    /** Host action: places a structure start over the box, registering a plain structure under the key if needed. */
    public StructureStart placeStructure(ResourceKey<Structure> key, BoundingBox box) {
        Registry<Structure> registry = m_9598_().m_175515_(Registries.f_256944_);
        Structure structure = registry.m_7745_(key.m_135782_());
        if (structure == null) {
            structure = new Structure();
            ((MappedRegistry<Structure>) registry).register(key.m_135782_(), structure);
        }
        StructureStart start = new StructureStart(structure, box);
        structureManager.addStart(start);
        return start;
    }
}
