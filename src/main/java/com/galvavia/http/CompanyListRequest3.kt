/*
 * Typed response parser for a nullable CompanyLead that adds no behaviour of its own.
 */
package com.galvavia.http

import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.company.CompanyLead

class CompanyListRequest3 : TypedResponseParser<CompanyLead?>()
