// Stand-in for GeckoLib's AnimationController: picks its animation each frame from its state handler or a trigger.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    @Nullable private RawAnimation triggeredAnimation;
    @Nullable private RawAnimation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime,
            AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        // Stored but never read: switching animations here is instant, where GeckoLib blends over
        // this many ticks.
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> triggerableAnim(String animName, RawAnimation animation) {
        triggerableAnimations.put(animName, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        triggeredAnimation = animation;
        return true;
    }

    public void setAnimation(@Nullable RawAnimation animation) {
        currentAnimation = animation == null || animation.getAnimationStages().isEmpty() ? null : animation;
    }

    @Nullable
    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    /**
     * One frame: a pending trigger plays instead of the handler (with no animation files its length is taken as
     * this one frame); otherwise the handler chooses, and STOP leaves no animation playing.
     */
    public PlayState process(AnimationState<T> state) {
        if (triggeredAnimation != null) {
            setAnimation(triggeredAnimation);
            triggeredAnimation = null;
            return PlayState.CONTINUE;
        }
        PlayState result = stateHandler.handle(state.withController(this));
        if (result == PlayState.STOP) {
            currentAnimation = null;
        }
        return result;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
