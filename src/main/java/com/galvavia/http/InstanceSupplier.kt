package com.galvavia.http

/**
 * Each call returns the shared CrmApi.getInstance() instead of creating a new CrmApi.
 */
private object InstanceSupplier : () -> CrmApi {
    override fun invoke(): CrmApi {
        return CrmApi.getInstance()
    }
}
