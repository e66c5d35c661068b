// Stand-in for Minecraft's StructureManager: answers structure lookups from the starts the host placed.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    /**
     * addStart has no match in Minecraft, whose StructureManager reads structure starts from
     * loaded chunks.
     */
    public void addStart(StructureStart start) {
        starts.add(start);
    }

    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        for (StructureStart start : starts) {
            if (start.getStructure() == structure && start.getBoundingBox().isInside(pos)) {
                return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}
