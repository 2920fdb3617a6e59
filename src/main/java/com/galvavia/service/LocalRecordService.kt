/*
 * A RecordService subclass that adds no members of its own.
 */
package com.galvavia.service

class LocalRecordService : RecordService() {

}
