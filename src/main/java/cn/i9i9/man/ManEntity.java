package cn.i9i9.man;

/**
 * One queued record: the event and the record format version.
 */
class ManEntity {
    final PushMessage manData;
    final String manPara = "1";

    ManEntity(PushMessage manData) {
        this.manData = manData;
    }
}
