/*
 * Binds TypedResponseParser to a BaseListModel of CallRecord, passing item to the base constructor
 * and keeping the model in a private field.
 */
package com.galvavia.http

import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.base.BaseListModel
import com.galvavia.model.company.CallRecord

class CompanyListRequest(model: CompanyListModel, item: BaseListModel<CallRecord>) :
    TypedResponseParser<BaseListModel<CallRecord>>(item) {
    private val model = model

}
