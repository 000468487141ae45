package Siteview.Services;

/**
 * Handed to the schema changes with the other services; nothing here is encrypted.
 */
public class EncryptionService
{
}
