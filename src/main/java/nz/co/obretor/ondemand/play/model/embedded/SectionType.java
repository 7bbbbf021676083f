/*
 * Names the three section kinds: similarContent, extras and episodes.
 */
package nz.co.obretor.ondemand.play.model.embedded;

public enum SectionType {
    similarContent,
    extras,
    episodes
}
