package app.net;

/**
 * Retention policy settings
 */
@SuppressWarnings("unused")
public record RetentionPolicy2(String key, IndexSpec index, Rule doNotDelete, Rule doNotUpdate, Rule doNotDownload)
{
}
