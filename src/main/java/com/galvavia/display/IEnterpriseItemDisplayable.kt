/*
 * Enterprise entry: code, status, remark, a count, its IEnterprise and its IContactBook list.
 */
package com.galvavia.display

interface IEnterpriseItemDisplayable : IDisplayable<String> {
    val code: String
    val status: String
    val remark: String
    val contacts: List<IContactBook>
    val count: Int
    val enterprise: IEnterprise
}
