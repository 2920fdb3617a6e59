/*
 * Enterprise profile for display: name, address, contact, industry, scale and logo strings.
 */
package com.galvavia.display

interface IEnterprise : IDisplayable<String> {
    val name: String
    val address: String
    val contact: String
    val industry: String
    val scale: String
    val logo: String
}
