/*
 * The stand-in for the update host (Pgyer) that the app's update check asks (the Pgyer stand-in's
 * /apiv2/app/check, at the main host): the builds published for the app (seeded, as the app cannot
 * publish itself), and whether the newest of them is newer than the version code the app sends.
 */
package server

import org.json.JSONObject
import server.CrmServer.ApiError

internal class UpdateApi(server: CrmServer) {
    private val store = server.store

    init {
        server.publicRoute(CrmServer.MAIN_PORT, "/apiv2/app/check") { call ->
            val version = call.require("buildBuildVersion").toIntOrNull() ?: throw ApiError("版本号有误")
            val latest = store.appReleases.maxByOrNull { it.getInt("buildBuildVersion") }
            (latest?.let { JSONObject(it.toString()) } ?: JSONObject())
                .put("buildHaveNewVersion", latest != null && latest.getInt("buildBuildVersion") > version)
        }
    }
}
