/*
 * A list model of nullable Goods items with no behaviour beyond BaseListModel.
 */
package com.galvavia.http

import com.galvavia.model.Goods
import com.galvavia.model.base.BaseListModel

class NoticeList : BaseListModel<Goods?>()
