// Stand-in for Minecraft's LootContext: the level, random source and parameters a loot roll sees.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import org.jetbrains.annotations.Nullable;

public class LootContext {
    private final ServerLevel level;
    private final RandomSource random;
    private final Map<LootContextParam<?>, Object> params;

    public LootContext(ServerLevel level, RandomSource random, Map<LootContextParam<?>, Object> params) {
        this.level = level;
        this.random = random;
        this.params = new HashMap<>(params);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T m_78953_(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    public boolean hasParam(LootContextParam<?> param) {
        return params.containsKey(param);
    }

    public RandomSource m_230907_() {
        return random;
    }

    public ServerLevel getLevel() {
        return level;
    }
}
