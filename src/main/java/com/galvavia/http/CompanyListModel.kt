/*
 * Fixes the element type of BaseListModel to CallRecord, adding no members.
 */
package com.galvavia.http

import com.galvavia.model.base.BaseListModel
import com.galvavia.model.company.CallRecord

class CompanyListModel : BaseListModel<CallRecord>()
