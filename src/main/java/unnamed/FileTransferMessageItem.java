/*
 * Message item that also carries a file transfer id and the transferred file's name.
 */
package unnamed;

public interface FileTransferMessageItem extends MessageItem
{
    String getFileTransferId();

    String getFileName();
}
