package cn.i9i9.man;

/**
 * Time a page has been shown: duration adds up the spans between refreshTime and refreshDuration.
 */
class ManPageEntity {
    final String referPage;
    long duration;
    private long start = System.currentTimeMillis();

    ManPageEntity(String referPage) {
        this.referPage = referPage;
    }

    void refreshTime() {
        start = System.currentTimeMillis();
    }

    void refreshDuration() {
        if (start > 0) duration += System.currentTimeMillis() - start;
        start = 0;
    }
}
