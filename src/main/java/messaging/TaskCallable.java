/*
 * Runs one of three background jobs chosen by kind, with two arguments whose types depend on kind.
 * Kind 1 filters stored collections by board id, kind 0 queues an intent and starts the app's
 * messaging service and returns a status code, and any other kind copies a file into the app's
 * wallpaper directory. The caller must pass arg1 and arg2 in the types the chosen branch casts to.
 */
package messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import app.boards.CollectionRepository;
import core.ContextHolder;
import app.store.CollectionStorage;
import app.ui.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

import sandbox.art.sandbox.repositories.entities.BoardCollection;

public final class TaskCallable implements Callable {

    public final int kind;
    public final Object arg1;
    public final Object arg2;

    public TaskCallable(int kind, Object arg1, Object arg2) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 1: {
                // Collects every collection that contains the given board id.
                CollectionRepository repository = (CollectionRepository) this.arg1;
                String boardId = (String) this.arg2;
                CollectionStorage storage = repository.collectionClient;
                ArrayList list = new ArrayList<>();
                // The items from a single loadCollections call with Integer.MAX_VALUE and a null
                // second argument are scanned; a collection matches when its board id list
                // contains boardId.
                for (Iterator iterator = storage.loadCollections(Integer.MAX_VALUE, null).items.iterator(); iterator.hasNext();) {
                    BoardCollection collection = (BoardCollection) iterator.next();
                    if (collection.getBoardIds().contains(boardId)) {
                        list.add(collection);
                    }
                }
                return list;
            }
            case 0:
                Context context = (Context) this.arg1;
                Intent intent = (Intent) this.arg2;
                a0 serviceStarter = a0.a();
                // Level 3 is Log.DEBUG, so this line is written only when debug logging is on for
                // the tag.
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    Log.d("FirebaseMessaging", "Starting service");
                }
                // The incoming intent is offered to serviceStarter.d; the intent actually started
                // carries only the action, the package and possibly a class name.
                serviceStarter.d.offer(intent);
                Intent intent2 = new Intent("com.google.firebase.MESSAGING_EVENT");
                intent2.setPackage(context.getPackageName());
                String str;
                // The resolved class name is cached in field a under the lock and reused
                // afterwards, while a failed lookup leaves it null and is retried on the next
                // call.
                synchronized (serviceStarter) {
                    if (serviceStarter.a == null) {
                        ResolveInfo resolveInfo = context.getPackageManager().resolveService(intent2, 0);
                        if (resolveInfo == null || resolveInfo.serviceInfo == null) {
                            Log.e("FirebaseMessaging", "Failed to resolve target intent service, skipping classname enforcement");
                        } else {
                            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                            // Only a named service in this app's own package is accepted;
                            // otherwise the intent stays restricted to the package alone.
                            if (!context.getPackageName().equals(serviceInfo.packageName) || serviceInfo.name == null) {
                                Log.e("FirebaseMessaging", "Error resolving target intent service, skipping classname enforcement. Resolved service was: ".concat(String.valueOf(serviceInfo.packageName) + "/" + String.valueOf(serviceInfo.name)));
                            } else {
                                // A relative name gets the package prepended, e.g. package
                                // com.example and name .MyService give com.example.MyService.
                                if (serviceInfo.name.startsWith(".")) {
                                    serviceStarter.a = context.getPackageName() + serviceInfo.name;
                                } else {
                                    serviceStarter.a = serviceInfo.name;
                                }
                            }
                        }
                    }
                    str = serviceStarter.a;
                }
                if (str != null) {
                    if (Log.isLoggable("FirebaseMessaging", 3)) {
                        Log.d("FirebaseMessaging", "Restricting intent to a specific service: ".concat(str));
                    }
                    intent2.setClassName(context.getPackageName(), str);
                }
                // Outcomes map to codes: no matching service 404, SecurityException 401, a
                // background-start IllegalStateException 402, and -1 when the service started.
                try {
                    ComponentName name;
                    // When c(context) is true the start goes through j0_2.a; otherwise a plain
                    // startService is used and the delay warning is logged.
                    if (serviceStarter.c(context)) {
                        name = j0_2.a(context, intent2);
                    } else {
                        name = context.startService(intent2);
                        Log.d("FirebaseMessaging", "Missing wake lock permission, service start may be delayed");
                    }
                    if (name == null) {
                        Log.e("FirebaseMessaging", "Error while delivering the message: ServiceIntent not found.");
                        return 404;
                    }
                } catch (SecurityException e) {
                    Log.e("FirebaseMessaging", "Error while delivering the message to the serviceIntent", e);
                    return 401;
                } catch (IllegalStateException e2) {
                    Log.e("FirebaseMessaging", "Failed to start service while in background: " + e2);
                    return 402;
                }
                return -1;
            default: {
                // Copies the given file into the private wallpaper folder.
                ContextHolder holder = (ContextHolder) this.arg1;
                File source = (File) this.arg2;
                // The target path is fixed, so every call writes to the same live.webp file in
                // that directory (mode 0 is MODE_PRIVATE).
                File target = new File(holder.context.getDir("wallpaper", 0), "live.webp");
                FileUtils2.copyFile(source, target);
                // The destination file is returned, not the source.
                return target;
            }
        }
    }
}
