// Stand-in for Minecraft's MapColor: the map colours the mod's blocks name.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);
    public static final MapColor f_283947_ = new MapColor(11, 0x707070);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
