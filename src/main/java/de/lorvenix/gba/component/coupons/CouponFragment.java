/*
 * A GbaFragment that declares no members; everything it does is inherited.
 */
package de.lorvenix.gba.component.coupons;

import de.lorvenix.gba.GbaFragment;

public class CouponFragment extends GbaFragment {
}
