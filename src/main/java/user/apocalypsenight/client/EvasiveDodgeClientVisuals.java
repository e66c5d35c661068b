/*
 * Keeps the local player in a forced swimming pose and swimming flag while setActive(true) is in
 * effect, reapplying both at the end of each client tick. When the ability ends, forcedByAbility
 * lets exactly one tick undo those changes, and later ticks leave the player alone.
 */
package user.apocalypsenight.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "apocalypse_night", value = Dist.CLIENT)
public final class EvasiveDodgeClientVisuals {
    private static boolean active = false;
    private static boolean forcedByAbility = false;

    private EvasiveDodgeClientVisuals() {}

    public static void setActive(boolean value) {
        active = value;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // The flag and pose are reapplied every tick because other game code may reset them
        // between ticks.
        if (active) {
            forcedByAbility = true;
            mc.f_91074_.m_20282_(true);
            mc.f_91074_.setForcedPose(Pose.SWIMMING);
            return;
        }

        // Without this marker, each inactive tick would clear the pose and override swimming set
        // by the game itself.
        if (!forcedByAbility) return;
        forcedByAbility = false;

        // The forced pose is always released; in water vanilla keeps managing the swimming flag.
        if (!mc.f_91074_.m_20072_()) {
            mc.f_91074_.m_20282_(false);
        }
        mc.f_91074_.setForcedPose(null);
    }
}
