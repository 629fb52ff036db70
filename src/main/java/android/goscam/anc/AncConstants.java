package android.goscam.anc;

/**
 * Constants of the iRouter AAA interface that AncApi implements.
 */
public interface AncConstants {
}
