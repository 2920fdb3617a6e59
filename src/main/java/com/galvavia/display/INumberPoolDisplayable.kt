/*
 * Number pool summary: name, city, operator, status, total and used counts, and creation time.
 */
package com.galvavia.display

interface INumberPoolDisplayable : IDisplayable<String> {
    val name: String
    val city: String
    val total: Long
    val operator: String
    val used: Long
    val status: String
    val createTime: Long
}
