/*
 * Strategy for importing animated boards: it writes the board's frames to the animation file
 * store, previews it with a mask only, and caps its pixel stat at a quick sample. BoardImportTask
 * calls generatePreview, then onBoardImported, then importAnimationFrames on one board in that
 * order, so the frame import sees the board's final ID. Saving goes through BoardsManager and
 * RecordStore, while setUpdateDate does nothing. scheduleAnimationEncode is a separate step that
 * queues background encoding for personal animated boards.
 */
package app.sync2;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.boards.AnimatedFrameStore;
import app.boards.BoardsManager;
import app.boards.RecordStore;
import app.bootstrap.App;
import app.events.MultiTaskAdapter;
import app.logging.Logger2;

import io.reactivex.Completable;
import io.reactivex.internal.operators.completable.CompletableCreate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sandbox.art.sandbox.activities.fragments.drawing.workers.AnimationEncodeWorker;
import sandbox.art.sandbox.device_content_sync.models.BoardExchangeModel;
import sandbox.art.sandbox.device_content_sync.models.FrameExchangeModel;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.AnimatedFrameIndex;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

public final class AnimatedBoardSyncStrategy extends BoardSyncStrategy {
  public final BoardsManager repository;
  public final RecordStore recordRepository;
  public final AnimatedFrameStore animationStore;

  public AnimatedBoardSyncStrategy(
      ExchangeJsonHelper helper,
      BoardsManager repository,
      RecordStore recordRepository,
      AnimatedFrameStore animationStore) {
    super(helper);
    this.repository = repository;
    this.recordRepository = recordRepository;
    this.animationStore = animationStore;
  }

  @Override
  public void scheduleAnimationEncode(Board board) {
    // Only personal boards with animation are queued; any other board returns without scheduling
    // work.
    if (board.isPersonalWithAnimation()) {
      final Map<String, Object> inputData = new HashMap<>();
      // The worker receives only the board ID, under the key "BOARD_ID".
      inputData.put("BOARD_ID", board.getId());
      final Data data = new Data(inputData);
      Data.toByteArrayInternal(data);
      final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AnimationEncodeWorker.class);
      builder.setInputData(data);
      final OneTimeWorkRequest workRequest = builder.build();
      // The unique work name is built from the board ID and uses REPLACE, so a new request for the
      // same board replaces that board's pending or running encode, while other boards' encodes
      // are left alone.
      WorkManager.getInstance(App.getContext())
          .beginUniqueWork("ENCODE_ANIM_" + board.getId(), ExistingWorkPolicy.REPLACE, Collections.singletonList(workRequest))
          .enqueue();
    }
  }

  @Override
  public void importAnimationFrames(Board board, BoardExchangeModel boardExchangeModel) {
    // Import animation if it's a personal board.
    if (board.hasProperty(Board.Property.PERSONAL_CONTENT) &&
        boardExchangeModel.frames != null &&
        !boardExchangeModel.frames.isEmpty()) {
      final List<String> allFramesIds = new ArrayList<>();
      for (FrameExchangeModel frameModel : boardExchangeModel.frames) {
        final AnimatedFrame frame = new AnimatedFrame();
        // Exported durations are in seconds and are stored as rounded milliseconds, so 0.25
        // becomes 250 and 0.0004 becomes 0.
        frame.setDuration(Math.round(frameModel.duration * 1000.0F));
        frame.setContent(Board.BoardContent.fromFlattened(frameModel.content));
        try {
          // A frame that fails to save is logged and left out, and the ID list holds only frames
          // that were saved.
          animationStore.fileStore.saveFrame(board.getId(), frame);
          allFramesIds.add(frame.getId());
        } catch (IOException e) {
          Logger2.log(e);
        }
      }
      // The index is written only if at least one frame was saved, and it lists saved frames in
      // export order.
      if (!allFramesIds.isEmpty()) {
        final AnimatedFrameIndex frameIndex = new AnimatedFrameIndex(allFramesIds);
        try {
          animationStore.fileStore.saveIndex(board.getId(), frameIndex);
        } catch (IOException e) {
          Logger2.log(e);
        }
      }
      // A single saved frame does not make the board animated; the ANIMATION property needs two or
      // more.
      if (allFramesIds.size() > 1) {
        board.addProperty(Board.Property.ANIMATION);
      }
    }
  }

  @Override
  public CompletableCreate saveRecord(Record record) {
    return new CompletableCreate(new MultiTaskAdapter(6, recordRepository, record));
  }

  @Override
  public Completable setUpdateDate(long modifiedTime, String boardId) {
    // Completes at once; this strategy does not record the modification time.
    return Completable.complete();
  }

  @Override
  public void generatePreview(Board board) {
    // Only the mask preview is generated, and nothing is saved here.
    BoardPreviewGenerator.generate(
        board,
        Collections.singletonList(BoardPreviewGenerator.Type.MASK));
  }

  @Override
  public void onBoardImported(Board board) {
    // Counts pixels whose user color index is non-zero, scanning row by row, and stops as soon as
    // the count passes 10. The stored stat is therefore exact up to 10 and is 11 for any busier
    // board; for example, 3 coloured pixels store 3, and 50 store 11.
    final List<Integer> colorCount = new ArrayList<>();
    int count = 0;
    final Board.BoardContent content = board.getContent();
    for (int y = 0; y < content.getHeight(); y++) {
      for (int x = 0; x < content.getWidth(); x++) {
        int colorIndex = content.get(x, y).getUserColorIndex();
        if (colorIndex == 0) {
          continue;
        }
        count++;
        if (count > 10) {
          break;
        }
      }
      // Stops the outer row loop too once the inner loop has stopped at 11.
      if (count > 10) {
        break;
      }
    }
    board.getStat().setNonZeroPixelsColored(count);
  }

  @Override
  public Completable saveBoard(Board board) {
    return repository.saveBoardRecords(board);
  }
}
