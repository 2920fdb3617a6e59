/*
 * Sort options for search results, each with a string code and a title that getValue returns for
 * StringProvider. Odd codes are ascending sorts and even codes are descending ones.
 */
package com.galvavia.model.type

import com.galvavia.common.StringProvider

enum class SearchSort(val code: String, val title: String) : StringProvider {
    SearchSortNone("", "排序"),
    SearchSortRDASC("1", "领取时间升序"),
    SearchSortRDDSC("2", "领取时间降序"),
    SearchSortFDASC("3", "跟进时间升序"),
    SearchSortFDDSC("4", "跟进时间降序"),
    SearchSortFTASC("5", "跟进次数升序"),
    SearchSortFTDSC("6", "跟进次数降序"),
    SearchImportASC("7", "导入时间升序"),
    SearchImportDSC("8", "导入时间降序");

    override fun getValue(): String = title


}
