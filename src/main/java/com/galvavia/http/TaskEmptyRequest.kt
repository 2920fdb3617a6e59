/*
 * Binds TypedResponseParser to a nullable CallTask through the base class's no-argument
 * constructor.
 */
package com.galvavia.http

import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.task.CallTask

class TaskEmptyRequest : TypedResponseParser<CallTask?>()
