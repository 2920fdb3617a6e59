/*
 * Number pool detail: the pool fields plus one number, a number list and a region.
 */
package com.galvavia.display

interface INumberPoolDetailDisplayable : INumberPoolDisplayable {
    val number: String
    val numbers: List<String>
    val region: String

}
