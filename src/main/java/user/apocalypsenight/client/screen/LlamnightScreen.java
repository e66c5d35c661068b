package user.apocalypsenight.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.NotNull;

import user.apocalypsenight.menu.LlamnightMenu;

/**
 * Клиентский экран GUI для ламнайта.
 * Отображает инвентарь ламнайта (хранилище и слот для хлеба) и инвентарь игрока.
 * Располагает слоты в соответствии с координатами, заданными в меню.
 */
public class LlamnightScreen extends AbstractContainerScreen<LlamnightMenu> {

    /** Конструктор: вычисляет размер окна в зависимости от количества строк хранилища. */
    public LlamnightScreen(LlamnightMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Фиксированная ширина окна (соответствует ванильным размерам инвентаря)
        this.f_97726_ = 176;
        // Высота = верхний отступ + строки хранилища + отступ + инвентарь игрока + отступ + хотбар + нижняя граница
        this.f_97727_ = 18 + (menu.storageRows * 18) + 14 + 54 + 22 + 12;
    }

    /** Инициализация координат надписей на GUI. */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97728_ = 8;
        this.f_97729_ = 4;
        this.f_97730_ = 8;
        // The inventory label sits 12 pixels above the first player inventory row, so it moves
        // with playerInvY instead of being fixed.
        this.f_97731_ = f_97732_.playerInvY - 12;
    }

    /**
     * Рисует фон GUI: тёмная рамка, тёмные области для хранилища, слота хлеба и инвентаря.
     */
    @Override
    protected void m_7286_(@NotNull GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x0 = f_97735_;
        int y0 = f_97736_;

        // Общий фон окна (тёмно-серый)
        g.m_280509_(x0, y0, x0 + f_97726_, y0 + f_97727_, 0xFF202020);

        // ── Заголовок (тёмная полоса под ним) ────────────────────────────
        g.m_280509_(x0, y0, x0 + f_97726_, y0 + 16, 0xFF2A2A2A);

        // ── ОБЛАСТЬ ХРАНИЛИЩА (тёмный фон под слотами хранилища) ────────
        int storageTop = y0 + 18;
        // The storage panel starts 6 pixels above the first row and ends 6 below the last, so it
        // pads the slots on both sides.
        int storageBottom = storageTop + (f_97732_.storageRows * 18) + 6;
        g.m_280509_(x0 + 6, storageTop - 6, x0 + f_97726_ - 6, storageBottom, 0xFF2A2A2A);

        // ── ОБЛАСТЬ СЛОТА ХЛЕБА (тёмная плашка под ним) ──────────────────
        if (f_97732_.hasBreadSlot()) {
            // The bread panel starts 5 pixels left of and above the slot corner and is 28 wide,
            // giving a margin around the 18-pixel slot.
            int bx = x0 + f_97732_.breadSlotX - 5;
            int by = y0 + f_97732_.breadSlotY - 5;
            g.m_280509_(bx, by, bx + 28, by + 28, 0xFF2A2A2A);
        }

        // ── ОБЛАСТЬ ИНВЕНТАРЯ ИГРОКА ──────────────────────────────────────
        int invTop = y0 + f_97732_.playerInvY - 6;
        // 84 is four rows of 18 plus the 12-pixel gap between the main inventory and the hotbar.
        int invBottom = invTop + 84; // 3 строки + хотбар
        g.m_280509_(x0 + 6, invTop, x0 + f_97726_ - 6, invBottom, 0xFF2A2A2A);
    }

    /** Рисует надписи GUI: название, подпись хранилища, подпись слота хлеба и инвентаря. */
    @Override
    protected void m_280003_(@NotNull GuiGraphics g, int mouseX, int mouseY) {
        // Заголовок
        g.m_280614_(this.f_96547_, this.f_96539_, 8, 4, 0xFFFFFF, false);

        // Подпись над зоной хранилища
        Component storageLabel = Component.m_237110_("gui.apocalypse_night.llamnight.storage", f_97732_.getStorageSlots());
        g.m_280614_(this.f_96547_, storageLabel,
                this.f_97726_ - 8 - this.f_96547_.m_92852_(storageLabel), 4, 0xFFFFFF, false);

        // Подпись под слотом хлеба (если есть)
        if (f_97732_.hasBreadSlot()) {
            // Slot coordinates from the menu are relative to the window, matching the label
            // coordinate space, so no offset is added here.
            int bx = f_97732_.breadSlotX;
            int by = f_97732_.breadSlotY;
            g.m_280614_(this.f_96547_,
                    Component.m_237115_("gui.apocalypse_night.llamnight.bread"),
                    bx - 6, by + 20, 0xFFFFFF, false);
        }

        // Подпись над инвентарём игрока
        g.m_280614_(this.f_96547_, this.f_169604_, 8, this.f_97731_, 0xFFFFFF, false);
    }
}
