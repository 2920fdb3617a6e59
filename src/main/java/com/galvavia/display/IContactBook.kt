/*
 * Contact entry for display: name, phone and department, all as strings.
 */
package com.galvavia.display

interface IContactBook : IDisplayable<String> {
    val name: String
    val phone: String
    val department: String
}
