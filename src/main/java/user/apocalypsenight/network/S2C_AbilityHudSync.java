/*
 * Carries a server-to-client snapshot of the ability HUD: remaining ticks for the leap, dual and
 * global lock timers, ultimate charge and its maximum, five on/off flags and an icon set number.
 * The codec writes the fields in declaration order and reads them back in that same order, so the
 * two lists and the record header must always change together. On receipt, handle queues one call
 * that passes every field to AbilityHudClientState.apply.
 */
package user.apocalypsenight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import user.apocalypsenight.client.AbilityHudClientState;

public record S2C_AbilityHudSync(
        long leapRemainingTicks,
        long dualRemainingTicks,
        int ultimateCharge,
        int ultimateMaxCharge,
        boolean hasLeap,
        boolean hasDual,
        boolean hasUltimate,
        boolean movementOnlyMode,
        boolean ultimateActive,
        int iconSet,
        long globalLockRemainingTicks
) implements CustomPacketPayload {

    /**
     * Identifies this payload by the apocalypse_night namespace and its own path; the other
     * payloads in this package use different paths under the same namespace.
     */
    public static final Type<S2C_AbilityHudSync> TYPE =
            new Type<>(new ResourceLocation("apocalypse_night", "s2c_ability_hud_sync"));

    public static final StreamCodec<FriendlyByteBuf, S2C_AbilityHudSync> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public S2C_AbilityHudSync decode(FriendlyByteBuf buf) {
                    // Arguments follow the record's component order, and each read must match the
                    // write at the same position in encode, because the buffer holds only values
                    // and no field names. The long fields use one read method and the int fields
                    // another, mirroring the paired write methods in encode.
                    return new S2C_AbilityHudSync(
                            buf.m_130258_(),
                            buf.m_130258_(),
                            buf.m_130242_(),
                            buf.m_130242_(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.m_130242_(),
                            buf.m_130258_()
                    );
                }

                @Override
                public void encode(FriendlyByteBuf buf, S2C_AbilityHudSync value) {
                    // Write order is two longs, two ints, five booleans, one int, one long; moving
                    // a line here without the same move in decode shifts every later field on the
                    // client.
                    buf.m_130103_(value.leapRemainingTicks());
                    buf.m_130103_(value.dualRemainingTicks());
                    buf.m_130130_(value.ultimateCharge());
                    buf.m_130130_(value.ultimateMaxCharge());
                    buf.writeBoolean(value.hasLeap());
                    buf.writeBoolean(value.hasDual());
                    buf.writeBoolean(value.hasUltimate());
                    buf.writeBoolean(value.movementOnlyMode());
                    buf.writeBoolean(value.ultimateActive());
                    buf.m_130130_(value.iconSet());
                    buf.m_130103_(value.globalLockRemainingTicks());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2C_AbilityHudSync msg, IPayloadContext ctx) {
    // enqueueWork defers apply to the client's main thread rather than running it on the network
    // thread; its arguments are in the record's order.
    ctx.enqueueWork(() -> AbilityHudClientState.apply(
                msg.leapRemainingTicks(),

    msg.dualRemainingTicks,
                msg.ultimateCharge(),
                msg.ultimateMaxCharge(),
                msg.hasLeap(),
                msg.hasDual(),
                msg.hasUltimate(),
                msg.movementOnlyMode(),
                msg.ultimateActive(),
                msg.iconSet,
                msg.globalLockRemainingTicks

        ));
    }
}
