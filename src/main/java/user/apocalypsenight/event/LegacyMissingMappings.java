/*
 * Holds no members; the private constructor prevents instances.
 */
package user.apocalypsenight.event;

public class LegacyMissingMappings {
    private LegacyMissingMappings() {
    }
}
