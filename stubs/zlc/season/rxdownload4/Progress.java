// Stand-in for RxDownload4 (JitPack only, not served here): bytes downloaded so far of the total (-1 when unknown).
package zlc.season.rxdownload4;

import java.util.Locale;

public class Progress {
    private final long downloadSize;
    private final long totalSize;

    Progress(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public double percent() {
        return totalSize <= 0 ? 0 : downloadSize * 100.0 / totalSize;
    }

    public String percentStr() {
        return String.format(Locale.US, "%.2f%%", percent());
    }
}
