package com.galvavia.http

/**
 * Each call returns the shared CrmApi.DataPoolHolder.dataPool instead of creating a new CrmApi.
 */
private object InstanceSupplier : () -> CrmApi {
    override fun invoke(): CrmApi {
        return CrmApi.DataPoolHolder.dataPool
    }
}
