package cn.torrelin.partner.api;

/**
 * Selectable item with a display name and a string id.
 */
public interface IDepot {
    String getName();

    String getId();
}
