package cn.torrelin.partner.api;

/**
 * Display item with a title and an icon given as an int.
 */
public interface IData {
    String getTitle();

    int getIcon();
}
