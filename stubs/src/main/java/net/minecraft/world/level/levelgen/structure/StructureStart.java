// Stand-in for Minecraft's StructureStart: one placed structure and the box it covers.
package net.minecraft.world.level.levelgen.structure;

import org.jetbrains.annotations.Nullable;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, null);

    @Nullable
    private final Structure structure;
    @Nullable
    private final BoundingBox boundingBox;

    public StructureStart(@Nullable Structure structure, @Nullable BoundingBox boundingBox) {
        this.structure = structure;
        this.boundingBox = boundingBox;
    }

    @Nullable
    public Structure getStructure() {
        return structure;
    }

    @Nullable
    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    /**
     * Valid here means a structure is set; Minecraft checks that the start holds pieces.
     */
    public boolean m_73603_() {
        return structure != null;
    }
}
