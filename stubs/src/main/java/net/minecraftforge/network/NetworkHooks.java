// Stand-in for Forge's NetworkHooks: opens a server player's menu and, on a client host, its client menu and screen.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Unlike Forge, no packet is sent, the extra data has no size limit, and no
 * PlayerContainerEvent.Open is posted.
 */
public class NetworkHooks {
    private static int lastContainerId;

    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        openScreen(player, provider, buf -> { });
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        openScreen(player, provider, buf -> buf.writeBlockPos(pos));
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider,
            Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().f_46443_) {
            return;
        }
        if (player.f_36096_ != null && player.f_36096_ != player.f_36095_) {
            player.f_36096_.removed(player);
        }
        player.f_36096_ = player.f_36095_;
        // One counter is shared by all players, cycling 1 to 100, while vanilla keeps one counter
        // per player.
        lastContainerId = lastContainerId % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(lastContainerId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        player.f_36096_ = menu;
        openOnClient(player, menu, provider.m_5446_(), extraDataWriter);
    }

    // On a client host whose local player is this player: the client menu from the extra data, and its screen.
    private static void openOnClient(ServerPlayer player, AbstractContainerMenu menu, Component title,
            Consumer<FriendlyByteBuf> extraDataWriter) {
        if (!FMLEnvironment.dist.isClient()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer localPlayer = minecraft == null ? null : minecraft.f_91074_;
        if (localPlayer == null || !localPlayer.m_20148_().equals(player.m_20148_())) {
            return;
        }
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        MenuType<?> type = menu.getType();
        AbstractContainerMenu clientMenu = type.create(menu.containerId, localPlayer.m_150109_(), extraData);
        localPlayer.f_36096_ = clientMenu;
        menu.setRemoteMenu(clientMenu);
        menu.m_38946_();
        MenuScreens.create(type, minecraft, menu.containerId, title);
    }
}
