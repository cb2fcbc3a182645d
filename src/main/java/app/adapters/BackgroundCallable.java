/*
 * Runs one of four small jobs off the main thread, chosen by taskId, so one Callable type can be
 * wrapped in Single.fromCallable for each job. The receiver and argument are untyped and cast
 * inside each case, so a caller must pair each id with the matching objects or the cast throws
 * ClassCastException. The result goes to whoever subscribes to the Single.
 */
package app.adapters;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.boards.AccountRepository;
import app.ui.BitmapUtils;
import app.sync.FileTypeFilter;
import sandbox.art.sandbox.device_content_sync.ContentExporter;
import sandbox.art.sandbox.device_content_sync.ContentImporter;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Account;
import com.makeramen.roundedimageview.RoundedImageView;

public final class BackgroundCallable implements Callable {
    public final int taskId;
    public final Object receiver;
    public final Object argument;

    public BackgroundCallable(int taskId, Object receiver, Object argument) {
        this.taskId = taskId;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Object call() throws IOException {
        List emptyList;
        switch (this.taskId) {
            case 0:
                BoardsListAdapter.CollectionViewHolder.CollectionBitmapHolder collectionBitmapHolder = (BoardsListAdapter.CollectionViewHolder.CollectionBitmapHolder) this.receiver;
                RoundedImageView roundedImageView = (RoundedImageView) this.argument;
                // The placeholder is built once and cached on the holder, so later calls for the
                // same holder return that bitmap without drawing it again.
                if (collectionBitmapHolder.bitmap == null) {
                    collectionBitmapHolder.bitmap = BitmapUtils.createPlaceholder(roundedImageView.getContext(), roundedImageView.getWidth(), roundedImageView.getHeight(), 0.7f);
                }
                return collectionBitmapHolder.bitmap;
            case 1:
                ContentExporter contentExporter = (ContentExporter) this.receiver;
                String str = (String) this.argument;
                BoardsRepository boardsRepository = contentExporter.boardsRepository;
                return boardsRepository.findBoard(str);
            case 2:
                ContentImporter contentImporter = (ContentImporter) this.receiver;
                File file = (File) this.argument;
                contentImporter.getClass();
                // listFiles returns null when the path is not a directory or cannot be read; that
                // case yields an empty list instead.
                File[] listFiles = file.listFiles(new FileTypeFilter(0));
                emptyList = Collections.emptyList();
                return listFiles != null ? Arrays.asList(listFiles) : emptyList;
            // Every id other than 0, 1 and 2 lands here: it stores the argument as the bearer of a
            // new Account, saves that account and returns it.
            default:
                AccountRepository accountRepository = (AccountRepository) this.receiver;
                String str2 = (String) this.argument;
                accountRepository.getClass();
                Account account = new Account();
                account.setBearer(str2);
                accountRepository.saveAccount(account);
                return account;
        }
    }
}
