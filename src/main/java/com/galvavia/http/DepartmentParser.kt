package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.manager.OrganizationTree
import com.galvavia.model.manager.Department
import com.galvavia.support.SupportHelper
import org.json.JSONObject

class DepartmentParser : JsonParser<Department?>() {
    override fun parseData(data: JSONObject?): Department {
        // Caches the raw structure only when present, but OrganizationTree still receives null
        // input.
        if (data != null) {
            SupportHelper.AppSettings.setStructure(data.toString())
        }
        return OrganizationTree(data).root
    }
}
