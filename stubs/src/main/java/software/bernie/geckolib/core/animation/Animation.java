// Stand-in for GeckoLib's Animation: one named animation and how it loops (no animation files are read).
package software.bernie.geckolib.core.animation;

public record Animation(String name, Animation.LoopType loopType) {

    public enum LoopType {
        DEFAULT, PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP
    }
}
