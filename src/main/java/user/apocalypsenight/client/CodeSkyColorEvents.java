/*
 * Recolours fog while a living code boss is near the player. A code boss is a BossMatouBaseEntity
 * whose registry id is in the apocalypse_night namespace with a path starting "code_". The nearest
 * one's path is cached in static fields and rescanned at most every 10 world ticks, and each frame
 * reads that cache. The colours are blue, red, green, white or black, and any other code_ path
 * leaves the fog untouched.
 */
package user.apocalypsenight.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.entity.boss.BossMatouBaseEntity;

@Mod.EventBusSubscriber(modid = "apocalypse_night", value = Dist.CLIENT)
public class CodeSkyColorEvents {

    private static final double VIEW_RANGE = 96.0; // blocks
    private static final int RESCAN_INTERVAL_TICKS = 10; // re-scan every 0.5s

    /**
     * Long.MIN_VALUE makes the first frame rescan, since any tick count is at least that value.
     */
    private static long nextRescanTick = Long.MIN_VALUE;
    private static String cachedBossTypePath = null; // e.g., "code_red", "code_blue", "code_green"

    /**
     * Override fog color every frame for clients near any Code boss, using the nearest one.
     */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor e) {
        Minecraft mc = Minecraft.m_91087_();
        // Both client fields must be non-null for the scan, so with no world loaded the cache is
        // cleared and the fog is left alone.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            // reset cache when leaving a world
            cachedBossTypePath = null;
            nextRescanTick = Long.MIN_VALUE;
            return;
        }

        long now = mc.f_91073_.m_46467_();
        // Example: a scan at tick 100 sets the next scan to 110, so frames at ticks 100 to 109
        // reuse the cached path.
        if (now >= nextRescanTick) {
            cachedBossTypePath = findNearestCodeBossPath(mc);
            nextRescanTick = now + RESCAN_INTERVAL_TICKS;
        }

        // A null here means no code boss was found in range at the last scan, so the fog keeps its
        // computed colour.
        if (cachedBossTypePath == null) return;

        // Apply color based on nearest boss type
        if ("code_blue".equals(cachedBossTypePath)) {
            // Deep blue sky
            e.setRed(0.00f);
            e.setGreen(0.00f);
            e.setBlue(1.00f);
        } else if ("code_red".equals(cachedBossTypePath)) {
            // Deep red sky
            e.setRed(1.00f);
            e.setGreen(0.00f);
            e.setBlue(0.00f);
        } else if ("code_green".equals(cachedBossTypePath)) {
            // Deep green sky
            e.setRed(0.00f);
            e.setGreen(1.00f);
            e.setBlue(0.00f);
        } else if ("code_white".equals(cachedBossTypePath)) {
            // Bright white sky
            e.setRed(1.00f);
            e.setGreen(1.00f);
            e.setBlue(1.00f);
        } else if ("code_black".equals(cachedBossTypePath)) {
            // Deep black sky
            e.setRed(0.00f);
            e.setGreen(0.00f);
            e.setBlue(0.00f);
        }
    }

    private static String findNearestCodeBossPath(Minecraft mc) {
        // The search area is a box around the player grown by VIEW_RANGE, not a sphere, and it
        // includes only living entities that pass isCodeBoss.
        final List<BossMatouBaseEntity> codes = mc.f_91073_.m_6443_(
                BossMatouBaseEntity.class,
                mc.f_91074_.m_20191_().m_82400_(VIEW_RANGE),
                b -> b.m_6084_() && isCodeBoss(b)
        );

        if (codes.isEmpty()) return null;

        BossMatouBaseEntity nearest = null;
        double bestDistSqr = Double.MAX_VALUE;
        for (BossMatouBaseEntity code : codes) {
            double dist = mc.f_91074_.m_20280_(code);
            // The strict < keeps the first boss found when two are at equal distance.
            if (dist < bestDistSqr) {
                bestDistSqr = dist;
                nearest = code;
            }
        }
        if (nearest == null) return null;
        // Only the path is returned, so the namespace check stays in isCodeBoss.
        return EntityType.m_20613_(nearest.m_6095_()).m_135815_();
    }

    private static boolean isCodeBoss(BossMatouBaseEntity b) {
        ResourceLocation id = EntityType.m_20613_(b.m_6095_());
        // The null check guards the id lookup before the namespace and code_ prefix are compared.
        return id != null && "apocalypse_night".equals(id.m_135827_())
                && id.m_135815_().startsWith("code_");
    }
}
