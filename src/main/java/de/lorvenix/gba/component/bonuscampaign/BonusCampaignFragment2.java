/*
 * GbaFragment subclass with no fields or methods of its own.
 */
package de.lorvenix.gba.component.bonuscampaign;

import de.lorvenix.gba.GbaFragment;

public class BonusCampaignFragment2 extends GbaFragment {
}
