/*
 * A final beneficial effect that only reuses FoodBuffEffect with a caller-chosen color.
 */
package user.apocalypsenight.effect;

public final class SlashStepEffect extends FoodBuffEffect {
    public SlashStepEffect(int color) {
        super(color);
    }
}
