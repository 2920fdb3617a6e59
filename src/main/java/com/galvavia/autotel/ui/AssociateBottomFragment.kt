/*
 * Abstract fragment base over AtcBaseFragment whose only override defers to the superclass.
 */
package com.galvavia.autotel.ui

import com.galvavia.autotel.base.AtcBaseFragment

abstract class AssociateBottomFragment : AtcBaseFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
