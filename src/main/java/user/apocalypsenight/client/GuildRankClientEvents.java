/*
 * Draws a guild-rank tooltip over the inventory's effect list when the mouse is over the
 * guild-rank row. After an EffectRenderingInventoryScreen renders, onScreenRender checks that the
 * effect is present. It reads the screen's layout through getIntMember, finds the effect's row in
 * the sorted effect list, and asks isMouseOnEffectSlot whether the mouse lies in that row's box to
 * the right or left of the panel. The tooltip values are the static fields of
 * GuildRankClientState, so it shows whatever was last passed to its set method.
 */
package user.apocalypsenight.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.registry.ModEffects;

/**
 * Subscribed on the Forge event bus for the client dist only.
 */
@Mod.EventBusSubscriber(modid = "apocalypse_night", value = Dist.CLIENT)
public class GuildRankClientEvents {

    /**
     * Runs after the screen has drawn, so the tooltip paints on top of the effect panel.
     */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        // Only effect-rendering inventory screens have the effect panel whose layout is rebuilt
        // below.
        if (!(screen instanceof EffectRenderingInventoryScreen)) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // A null result of m_21124_ for the registered GUILD_RANK effect means there is nothing to
        // describe.
        MobEffectInstance guildEffect = mc.f_91074_.m_21124_(ModEffects.GUILD_RANK.get());
        if (guildEffect == null) {
            return;
        }

        // Each lookup tries every field name, walking up the class chain, and then every method
        // name; the screen width has no method fallback.
        int leftPos = getIntMember(screen, new String[]{"leftPos", "f_97735_"}, new String[]{"getGuiLeft"});
        int topPos = getIntMember(screen, new String[]{"topPos", "f_97736_"}, new String[]{"getGuiTop"});
        int imageWidth = getIntMember(screen, new String[]{"imageWidth", "f_97726_"}, new String[]{"getXSize"});
        int screenWidth = getIntMember(screen, new String[]{"width", "f_96543_"}, new String[]{});

        // Integer.MIN_VALUE is getIntMember's not-found marker, so drawing is skipped if any value
        // is missing.
        if (leftPos == Integer.MIN_VALUE || topPos == Integer.MIN_VALUE
                || imageWidth == Integer.MIN_VALUE || screenWidth == Integer.MIN_VALUE) {
            return;
        }

        List<MobEffectInstance> effects = new ArrayList<>(mc.f_91074_.m_21220_());
        if (effects.isEmpty()) return;
        List<MobEffectInstance> sortedEffects = new ArrayList<>(effects);
        // Sorted by MobEffectInstance's natural ordering, and the row index found below is counted
        // in this order.
        Collections.sort(sortedEffects);

        int effectIndex = -1;
        for (int i = 0; i < sortedEffects.size(); i++) {
            MobEffectInstance inst = sortedEffects.get(i);
            // Matches either the same effect object or an effect whose m_19481_ value equals that
            // of the held guild effect.
            if (inst.m_19544_() == ModEffects.GUILD_RANK.get()
                    || inst.m_19544_().m_19481_().equals(guildEffect.m_19544_().m_19481_())) {
                effectIndex = i;
                break;
            }
        }

        if (effectIndex < 0) {
            return;
        }

        // Effect rows are squeezed together once more than five effects are shown
        int rowHeight = sortedEffects.size() <= 5 ? 33 : 132 / (sortedEffects.size() - 1);
        // rowHeight is 33 for up to five effects, and otherwise 132/(n-1) with integer division.
        // Six effects give 26 and eight give 18, so with six effects index 2 sits at topPos+52.
        int effectY = topPos + effectIndex * rowHeight;

        double mouseX = event.getMouseX();
        double mouseY = event.getMouseY();

        boolean isHovering = isMouseOnEffectSlot(mouseX, mouseY, leftPos, imageWidth, screenWidth, effectY);

        if (!isHovering) {
            return;
        }

        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.m_237115_("effect.apocalypse_night.guild_rank").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.apocalypse_night.guild_rank.points", GuildRankClientState.points).m_130940_(ChatFormatting.WHITE));
        tooltip.add(Component.m_237110_("tooltip.apocalypse_night.guild_rank.level", GuildRankClientState.level).m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237110_("tooltip.apocalypse_night.guild_rank.stars", GuildRankClientState.stars).m_130940_(ChatFormatting.YELLOW));
        // The level-rank line appears only when levelRank is above zero; set clamps negatives to
        // 0, which also hides it.
        if (GuildRankClientState.levelRank > 0) {
            tooltip.add(Component.m_237110_("tooltip.apocalypse_night.guild_rank.level_rank", GuildRankClientState.levelRank).m_130940_(ChatFormatting.GREEN));
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        // Mouse coordinates are truncated to int for the tooltip's anchor.
        guiGraphics.m_280677_(mc.f_91062_, tooltip, Optional.empty(), (int)mouseX, (int)mouseY);
    }

    private static boolean isMouseOnEffectSlot(double mouseX, double mouseY, int leftPos, int imageWidth, int screenWidth, int effectY) {
        // Each row's hit band is 33 pixels tall, from effectY to effectY+32 inclusive.
        if (mouseY < effectY || mouseY > effectY + 32) {
            return false;
        }

        // Right side example: leftPos 100 and imageWidth 176 give xToRight 278. With screenWidth
        // 427 the space is 149, so the width is 120 and x from 278 to 398 hits. A space under 32
        // skips this side.
        int xToRight = leftPos + imageWidth + 2;
        int rightSpaceAvailable = screenWidth - xToRight;
        if (rightSpaceAvailable >= 32) {
            int rightEffectWidth = rightSpaceAvailable >= 120 ? 120 : 33;
            if (mouseX >= xToRight && mouseX <= xToRight + rightEffectWidth) {
                return true;
            }
        }

        // Left side example: leftPos 100 gives xToLeft 98, which is under 120, so the width is 33,
        // startX is 65 and x from 65 to 98 hits. Both sides are tried, and the first match wins.
        int xToLeft = leftPos - 2;
        if (xToLeft >= 32) {
            int leftEffectWidth = xToLeft >= 120 ? 120 : 33;
            int startX = leftPos - leftEffectWidth - 2;
            if (mouseX >= startX && mouseX <= startX + leftEffectWidth) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first int found among the named fields and then the named no-arg methods, or
     * Integer.MIN_VALUE when none resolves.
     */
    private static int getIntMember(Screen screen, String[] fieldNames, String[] methodNames) {
        try {
            for (String fieldName : fieldNames) {
                Class<?> klass = screen.getClass();
                // Walks from the runtime class up through each superclass, because
                // getDeclaredField only sees one class's own fields.
                while (klass != null) {
                    try {
                        Field f = klass.getDeclaredField(fieldName);
                        f.setAccessible(true);
                        return f.getInt(screen);
                    } catch (NoSuchFieldException ignored) {
                        klass = klass.getSuperclass();
                    }
                }
            }
            for (String methodName : methodNames) {
                Class<?> klass = screen.getClass();
                while (klass != null) {
                    try {
                        Method m = klass.getDeclaredMethod(methodName);
                        m.setAccessible(true);
                        Object result = m.invoke(screen);
                        // A found method whose result is not an Integer ends the search for that
                        // name, and the next method name is tried.
                        if (result instanceof Integer) {
                            return (Integer) result;
                        }
                    } catch (NoSuchMethodException ignored) {
                        klass = klass.getSuperclass();
                        continue;
                    }
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        // Also reached when any other exception, such as an access failure, escapes the loops; the
        // remaining names are then not tried.
        return Integer.MIN_VALUE;
    }
}
