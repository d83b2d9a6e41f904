// Stands in for the vendor's SimplyPrint reader-information type (com.bbpos.simplyprint, not
// served): it only appears in a listener callback that the SDK ignores.
package com.bbpos.simplyprint;

public class ReaderInfo {
}
