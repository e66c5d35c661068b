// Stand-in for Minecraft's BossEvent: a boss bar's name, progress, colour, overlay and flags.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0f;
    protected BossEvent.BossBarColor color;
    protected BossEvent.BossBarOverlay overlay;
    protected boolean darkenScreen;
    protected boolean playBossMusic;
    protected boolean createWorldFog;

    public BossEvent(UUID id, Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    public void m_6456_(Component name) {
        this.name = name;
    }

    public float getProgress() {
        return progress;
    }

    public void m_142711_(float progress) {
        this.progress = progress;
    }

    public BossEvent.BossBarColor getColor() {
        return color;
    }

    public void m_6451_(BossEvent.BossBarColor color) {
        this.color = color;
    }

    public BossEvent.BossBarOverlay getOverlay() {
        return overlay;
    }

    public boolean shouldDarkenScreen() {
        return darkenScreen;
    }

    public BossEvent m_7003_(boolean darkenScreen) {
        this.darkenScreen = darkenScreen;
        return this;
    }

    public boolean shouldPlayBossMusic() {
        return playBossMusic;
    }

    public BossEvent m_7005_(boolean playBossMusic) {
        this.playBossMusic = playBossMusic;
        return this;
    }

    public boolean shouldCreateWorldFog() {
        return createWorldFog;
    }

    public BossEvent m_7006_(boolean createWorldFog) {
        this.createWorldFog = createWorldFog;
        return this;
    }

    public enum BossBarColor {
        PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE;
    }

    public enum BossBarOverlay {
        PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20;
    }
}
