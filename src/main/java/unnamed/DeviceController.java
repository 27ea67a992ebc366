/*
 * Connects desktop input, device sessions and file transfers between this machine and attached
 * devices. Pointer, key, text and file events from the RemoteInput reach inputListener, which maps
 * desktop coordinates through DisplayState and toLocalPoint, wraps each event in an
 * EnvelopeMessage and sends it to the active device's session. Packets coming back from devices
 * reach onDeviceMessage, which branches on packet type to run commands, take text and file lists,
 * update screen geometry, and serve or relay file requests and file data. A file offer becomes
 * one-time access grants when the mouse button is released, and handleFileRequest uses up a grant
 * before starting a FileSender whose listener relays the chunks. A hotkey, registered in the
 * constructor and again whenever its preference changes, steps input focus through the displays.
 */
package unnamed;

import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent;
import com.obvivik.deskdockserver.Main;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives connection status from DeviceSetup, configuration changes, broadcast text from
 * TextSource, and packets and detach events from each DeviceSession whose listener
 * onDeviceAttached sets to this instance.
 */
public final class DeviceController
        implements
        DeviceSetup.Listener,
        ConfigListener,
        TextSource.ProtocolListener,
        DeviceSession.DeviceListener {

    /**
     * Invoked from onDeviceMessage when a type 5 packet with source "server" arrives; the third
     * argument is that message's append flag.
     */
    public interface FileCallback {
        void onFileReceived(String key, byte[] data, boolean last);
    }

    public static class ConnectionNotifier {

        /**
         * The status code always goes to the UI. In help mode the UI only learns whether the code
         * is nonzero and no popup is shown; otherwise a popup names the device, so current must be
         * non-null.
         */
        public void notifyConnectionChanged(int code, boolean connected, DeviceDescriptor current) {

            Main.getUi().setStatus(code);
            if (Main.isHelp()) {
                Main.getUi().setConnected(code != 0);
                return;
            }
            if (connected) {
                Main.getUi().show(Messages.get("PROGRAM_NAME_KEY"), Messages.get("DEVICE_CONNECTED_KEY") + current.name);
            } else {
                Main.getUi().show(Messages.get("PROGRAM_NAME_KEY"), Messages.get("DEVICE_DISCONNECTED_KEY") + current.name);
            }
        }

        public void setStatusCode(int code) {
            Main.getUi().showStatusCode(code);
        }
    }

    /**
     * Used by registerShortcut when the stored preference does not parse: F10 together with
     * Control and Shift.
     */
    public static final HotkeyRegistry.HotkeyKey DEFAULT_SHORTCUT = new HotkeyRegistry.HotkeyKey(NativeKeyEvent.VC_F10, NativeKeyEvent.VC_CONTROL, NativeKeyEvent.VC_SHIFT);
    private AdbProcess adb;
    private List<DeviceSession> devices = new ArrayList<DeviceSession>();
    /**
     * Files offered from the desktop. The offer is kept until a mouse button release turns it into
     * access grants, Escape drops it, or a new offer replaces it; onTransferSwitched sends it
     * again to each newly focused device.
     */
    private FileList pendingOffer;
    /**
     * May stay null; both connection callbacks check for that before using it.
     */
    public ConnectionNotifier connectionNotifier;
    public RemoteInput inputDevice;
    public DisplayState displayState;
    public KeyMapper keyMapper;
    private TransferManager transferManager;
    /**
     * Maps a file path to the device ids allowed to request it. Each list element is one grant
     * that a single request uses up, and the same id may appear several times.
     */
    private Map<String, List<String>> accessRights = new HashMap<String, List<String>>();
    private Map<String, FileCallback> fileCallbacks = new HashMap<String, FileCallback>();
    /**
     * Keyed by the requesting device id, so each device has at most one tracked sender. The map is
     * concurrent because both the sender listener and detach handling remove entries.
     */
    private Map<String, FileSender> fileSenders = new ConcurrentHashMap<String, FileSender>();
    /**
     * Turns each chunk from a FileSender into a FileDataMessage with source "server" and a
     * "server/" key, then routes it to the requesting device; a failed chunk also stops tracking
     * that sender.
     */
    private FileSender.FileSenderListener fileSenderListener = new FileSender.FileSenderListener() {

        @Override
        public void onData(FileSender sender, byte[] data, boolean complete, boolean failed) {
            FileDataMessage response = new FileDataMessage("server", sender.target, "server/" + sender.file.getPath(), complete, failed, data);
            routeMessage(response, sender.target);

            if (failed)
                fileSenders.remove(sender.target);
        }

        @Override
        public void onError(FileSender sender) {
            Log.log(this, "Error in supplier: " + sender.file.getPath() + " to " + sender.target);

            // Sends a FAILED request to the device so it can give up on the transfer.
            // onDeviceMessage passes packets with that code to TransferManager.handleFailure.
            FileRequestMessage message = new FileRequestMessage("server", sender.target, "server/" + sender.file.getPath(), FileRequestMessage.FAILED);
            routeMessage(message, sender.target);
            fileSenders.remove(sender.target);
        }
    };
    private RemoteInput.RemoteInputListener inputListener = new RemoteInput.RemoteInputListener() {

        // DisplayState.locate resolves the pointer and its delta to a desktop point. A null result
        // means no display was hit and nothing is sent. The returned point goes back to the caller
        // even when no device is active, in which case toLocalPoint returns null and nothing is
        // forwarded.
        @Override
        public Point onPosition(int x, int y, int dx, int dy) {
            Point target = displayState.locate(x, y, dx, dy);
            if (target == null)
                return null;


            Point local = toLocalPoint(target);
            if (local != null) {
                MouseMoveMessage move = new MouseMoveMessage(local.x, local.y);
                EnvelopeMessage out = new EnvelopeMessage(move);
                sendToActive(out);
            }

            return target;
        }

        @Override
        public void onButton(int buttonX, int buttonY, int code, boolean down) {
            // On release, each file in the pending offer is granted to the active device before
            // the button itself is forwarded. The offer is then cleared even when no device was
            // active to receive the grants.
            if (!down && pendingOffer != null) {
                if (displayState.getActive() != null) {
                    for (FileEntry entry : pendingOffer.files) {
                        grantAccess(entry.id, displayState.getActive().deviceId);
                    }
                }
                pendingOffer = null;
            }

            Point local = toLocalPoint(new Point(buttonX, buttonY));
            if (local != null) {
                MouseButtonMessage button = new MouseButtonMessage(code, down, local.x, local.y);
                EnvelopeMessage out = new EnvelopeMessage(button);
                sendToActive(out);
            }
        }

        @Override
        public void onScroll(int scrollX, int scrollY, int delta) {
            Point local = toLocalPoint(new Point(scrollX, scrollY));
            if (local != null) {
                // The third argument is always 0, so only the wheel delta is forwarded.
                MouseScrollMessage scroll = new MouseScrollMessage(local.x, local.y, 0, delta);
                EnvelopeMessage out = new EnvelopeMessage(scroll);
                sendToActive(out);
            }

        }

        @Override
        public void onKeyTyped(int code, int modifiers, char character) {
            // Escape drops a pending file offer
            if (code == KeyEvent.VK_ESCAPE)
                pendingOffer = null;

            // Typed keys carry true and, when KeyMapper counts the char as a character, the
            // character itself; onKey below sends the same code with false and no character.
            KeyMessage key;
            if (KeyMapper.isCharacter(character)) {
                key = new KeyMessage(KeyMapper.keyCode(code, modifiers), character, true);
            } else {
                key = new KeyMessage(KeyMapper.keyCode(code, modifiers), true);
            }

            EnvelopeMessage out = new EnvelopeMessage(key);
            sendToActive(out);
        }

        @Override
        public void onKey(int code, int modifiers) {
            KeyMessage key = new KeyMessage(KeyMapper.keyCode(code, modifiers), false);
            EnvelopeMessage out = new EnvelopeMessage(key);
            sendToActive(out);
        }

        @Override
        public void onText(String text, boolean finalize) {
            TextInputMessage message = new TextInputMessage(text, finalize);
            EnvelopeMessage out = new EnvelopeMessage(message);
            sendToActive(out);
        }

        @Override
        public void onFiles(FileList files) {
            offerFiles(files);
        }

        @Override
        public void onRelease() {
            // The focus-loss message goes out first, while the active device is still recorded;
            // current is cleared afterwards and later events are ignored.
            FocusMessage message = new FocusMessage(false);
            EnvelopeMessage out = new EnvelopeMessage(message);
            sendToActive(out);
            displayState.current = null;
            displayState.ignoreEvents = true;
        }
    };

    /**
     * Assumes that every non-placeholder Display is an ActiveDeviceEntry. The previous device
     * loses focus, the new one gains it and receives any pending offer again. active must be
     * non-null.
     */
    public void onTransferSwitched(Display previous, Display active) {
        if (previous != null && !previous.isPlaceholder()) {
            ActiveDeviceEntry entry = (ActiveDeviceEntry) previous;
            DeviceWindow current = entry.window;

            sendToDevice(current.session, new EnvelopeMessage(new FocusMessage(false)));
        }

        if (!active.isPlaceholder()) {
            ActiveDeviceEntry entry = (ActiveDeviceEntry) active;
            DeviceWindow current = entry.window;
            sendToDevice(current.session, new EnvelopeMessage(new FocusMessage(true)));
            if (pendingOffer != null)
                sendToDevice(entry.window.session, new EnvelopeMessage(new FileListMessage(pendingOffer)));
        }
    }

    /**
     * Converts a desktop point to device pixels. It subtracts the display's origin and then scales
     * by window.scale divided by the screen's DPI. Example: bounds.x 1920, target.x 2020, scale
     * 320 and 96 DPI give an offset of 100, a factor of about 3.333 and a result of 333, truncated
     * toward zero.
     */
    private Point toLocalPoint(Point target) {
        if (displayState.getActive() == null)
            return null;

        ActiveDeviceEntry active = displayState.getActive();
        Point location = new Point(target.x - active.bounds.x, target.y - active.bounds.y);
        // Scale desktop pixels by the device density relative to the screen resolution
        float factor = (float) active.window.scale / Toolkit.getDefaultToolkit().getScreenResolution();
        return new Point((int) (location.getX() * factor), (int) (location.getY() * factor));

    }

    /**
     * The shortcut is registered before the fields are assigned. Its action reads displayState
     * only when it runs, and displayState is set at the end of this constructor.
     */
    public DeviceController(AdbProcess adb) {
        PreferenceStore.getInstance().addListener(new PreferenceStore.Listener() {

            @Override
            public void onPreferenceChanged(String key) {
                if ("PREF_KEY_SWITCH_SHORTCUT".equals(key))
                    registerShortcut();
            }
        });
        registerShortcut();

        this.adb = adb;
        inputDevice = new DefaultRemoteInput();
        inputDevice.setListener(inputListener);
        keyMapper = new KeyMapper(adb);
        keyMapper.setListener(this);
        transferManager = new TransferManager(this);
        displayState = new DisplayState(this);
    }

    @Override
    public void onDeviceStatus(int code) {
        if (connectionNotifier != null)
            connectionNotifier.setStatusCode(code);
    }

    @Override
    public void onConnectionChanged(int code, boolean connected, DeviceDescriptor current) {
        if (connectionNotifier != null)
            connectionNotifier.notifyConnectionChanged(code, connected, current);

    }

    @Override
    public void onDeviceAttached(DeviceSession session, ScreenRectMessage screenRectMessage) {
        session.listener = this;
        if (session.input == null) {
            session.input = new DeviceInput(session.handle);
            session.input.config = session.inputConfig;
            KeyMapper.attach(session.input);
        }

        devices.add(session);
        displayState.windows.add(new DeviceWindow(session, new Dimension(screenRectMessage.width, screenRectMessage.height), screenRectMessage.scale, screenRectMessage.orientation));
        displayState.update();
        inputDevice.setConfigs(displayState.getConfigs());
    }

    @Override
    public void onDeviceDetached(DeviceSession detached) {
        DeviceDescriptor device = detached.handle.descriptor;
        String id = device.id;
        FileSender sender = fileSenders.get(id);
        if (sender != null)
            sender.interrupt();
        fileSenders.remove(id);
        // Ids are collected first and acted on afterwards, so the TransferManager collections are
        // not changed while they are being iterated.
        List<String> incomingToDelete = new ArrayList<String>();
        List<FileEntry> outgoingToRemove = new ArrayList<FileEntry>();

        for (IncomingFile file : transferManager.activeTransfers.values()) {
            if (TransferManager.extractDeviceId(file.entry.id).equals(device.id))
                incomingToDelete.add(file.entry.id);
        }
        for (FileEntry entry : transferManager.pending) {
            if (TransferManager.extractDeviceId(entry.id).equals(device.id))
                outgoingToRemove.add(entry);
        }

        transferManager.pending.removeAll(outgoingToRemove);
        for (String key : incomingToDelete) {
            IncomingFile incoming = transferManager.activeTransfers.get(key);
            incoming.deleteFile();
            if (incoming.callback != null) {
                Log.log(incoming, "Transfer cancelled: " + incoming.entry.id);
                incoming.callback.onError(incoming, 0);
            }
        }

        devices.remove(detached);
        DeviceWindow window = displayState.findWindow(detached);
        if (window != null) {
            displayState.windows.remove(window);
            if (displayState.current != null && !displayState.current.isPlaceholder()
                    && ((ActiveDeviceEntry) displayState.current).window.equals(window)) {
                displayState.current = null;
                inputDevice.releaseCapture();
            }
        }
        displayState.update();
        inputDevice.setConfigs(displayState.getConfigs());
    }

    @Override
    public void onDeviceMessage(DeviceSession device, Packet packet) {
        if (packet.getType() == 1) {
            DeviceCommand command = (DeviceCommand) packet;
            // Command 1 runs startServer with the command value. Command 5 exports data on a new
            // thread into the PREF_KEY_DATA_PATH directory. Command 3 puts the device into tcpip
            // mode on port 5555 and then connects to the IP in the value. Command 4 turns tcpip
            // mode off.
            if (command.type == 1) {
                boolean result = startServer(device.handle.descriptor, command.value);
                if (!result) {
                    Log.log(this, "Could not start service");
                    return;
                }
            } else if (command.type == 5) {
                String localPath = PreferenceStore.getInstance().get("PREF_KEY_DATA_PATH");
                Thread dataExport = new Thread(new DataExport(adb, device.handle.descriptor, new File(localPath)));
                dataExport.start();
            } else if (command.type == 3) {
                Log.log("Wireless", "Starting");
                Log.log("Wireless", "IP is " + command.value);
                adb.setTcpip(device.handle.descriptor, true, 5555, true, true);
                Log.log("Wireless", "Changed mode");
                if (!adb.connectTcp(command.value, 5555, true, true))
                    Log.log("Wireless", "Connection failed");
                else
                    Log.log("Wireless", "Connected");
            } else if (command.type == 4) {
                adb.setTcpip(device.handle.descriptor, false, -1, true, true);
            }
            return;
        }

        if (packet.getType() == 2) {
            EnvelopeMessage envelope = (EnvelopeMessage) packet;
            Message message = envelope.message;

            if (message.getType() == 1) {
                StringMessage text = (StringMessage) message;
                DeviceSetup.handleText(text.text);
            } else if (message.getType() == 6) {
                FileListMessage files = (FileListMessage) message;
                FileList offer = files.fileList;
                // A list holding a single entry with id "DIRECT" is dropped. Any other list is
                // queued with TransferManager.
                if (offer.files.size() == 1) {
                    FileEntry entry = offer.files.get(0);
                    if (entry.id.equals("DIRECT"))
                        return;
                }
                transferManager.enqueue(files.fileList);
            }
            return;
        }

        if (packet.getType() == 3) {
            ScreenRectMessage dimensions = (ScreenRectMessage) packet;

            // The stored window geometry is updated in place, and onConfigChanged then recomputes
            // the layout and input configs even when no window matched.
            DeviceWindow window = displayState.findWindow(device);
            if (window != null) {
                window.size = new Dimension(dimensions.width, dimensions.height);
                window.scale = dimensions.scale;
                window.orientation = dimensions.orientation;
            } else
                Log.log(displayState, "Device to update not found: " + device.handle.descriptor);

            onConfigChanged();
            return;
        }

        if (packet.getType() == 4) {
            FileRequestMessage request = (FileRequestMessage) packet;
            // A nonzero code is a status report, and only FAILED is acted on. A code-0 request
            // aimed at "server" is served from local files; any other code-0 request is relayed to
            // the target device.
            if (request.code != 0) {
                if (request.code == FileRequestMessage.FAILED)
                    transferManager.handleFailure(request);
                return;
            }

            if ("server".equals(request.target)) {
                handleFileRequest(request.path, request.requester);
                return;
            }

            routeMessage(packet, request.target);
            return;
        }

        if (packet.getType() == 5) {
            FileDataMessage response = (FileDataMessage) packet;
            // Data with source "server" answers a registerFileCallback request and goes to the
            // callback stored under its key. All other data is relayed to the device named as its
            // source.
            if ("server".equals(response.source)) {
                FileCallback callback = fileCallbacks.get(response.key);
                if (callback != null)
                    callback.onFileReceived(response.key, response.data, response.append);
                return;
            }

            routeMessage(packet, response.source);
            return;
        }
    }

    /**
     * Logs and shell commands here are built with KeyMapper.decodeString from int arrays. A
     * non-empty address argument is used as it is. Otherwise one shell query runs, with a second
     * as fallback, and the result fails on null or blank output or when the decoded marker is
     * missing. It returns true once the final shell command has been issued.
     */
    private boolean startServer(DeviceDescriptor descriptor, String address) {
        Log.log(KeyMapper.decodeString(new int[]{103, 135, 115, 131, 132, 116, 128}),
                KeyMapper.decodeString(new int[]{103, 135, 115, 131, 132, 120, 124, 116, 44, 126, 111, 123, 126, 112, 105, 106}));
        if (address != null && address.length() != 0) {
            Log.log(KeyMapper.decodeString(new int[]{103, 135, 115, 131, 132, 116, 128}),
                    KeyMapper.decodeString(new int[]{87, 127, 123, 118, 126, 131, 46, 127, 113, 123, 121, 123, 124, 108, 106, 37, 116,
                            100, 118, 105, 32, 96, 114, 55, 28}) + address);
        } else {
            String output = adb.queryShell(descriptor,
                    KeyMapper.decodeString(new int[]{132, 128, 50, 129, 113, 131, 118, 45, 111, 122, 119, 55, 110, 115, 117,
                            119, 109, 100, 112, 101, 114, 96, 113, 96, 100, 93, 91, 92, 96, 92, 104, 35, 88, 88,
                            135, 126, 118, 128, 115, 122, 60, 125, 126, 122}));
            if (output == null)
                output = adb.queryShell(descriptor,
                        KeyMapper.decodeString(new int[]{132, 128, 50, 129, 113, 131, 118, 45, 111, 122, 119, 55, 110, 115,
                                117, 119, 109, 100, 112, 101, 114, 96, 113, 96, 100, 93, 91, 92, 96, 92, 104, 35,
                                88, 88, 135, 126, 118, 128, 115, 122, 60, 115, 126, 112, 111}));
            if (output == null || output.trim().length() == 0) {
                Log.log(KeyMapper.decodeString(new int[]{103, 135, 115, 131, 132, 116, 128}),
                        KeyMapper.decodeString(new int[]{100, 116, 134, 121, 48, 125, 125, 129, 44, 113, 121, 126, 118, 107}));
                return false;
            }
            if (!output.contains(KeyMapper.decodeString(new int[]{67}))) {
                Log.log(KeyMapper.decodeString(new int[]{103, 135, 115, 131, 132, 116, 128}),
                        KeyMapper.decodeString(new int[]{93, 129, 136, 114, 124, 120, 114, 45, 124, 108, 126, 113, 66, 39}) + output);
                return false;
            }
            // The address is the trimmed output from the first occurrence of the marker to the
            // end.
            address = output.trim().substring(output.trim().indexOf(KeyMapper.decodeString(new int[]{67})));
            Log.log(KeyMapper.decodeString(new int[]{103, 135, 115, 131, 132, 116, 128}),
                    KeyMapper.decodeString(new int[]{100, 116, 134, 121, 48, 120, 129, 45, 51}) + address
                            + KeyMapper.decodeString(new int[]{59}));
        }
        adb.runShell(descriptor,
                KeyMapper.decodeString(new int[]{121, 139, 130, 128, 130, 131, 46, 80, 88, 76, 93, 92, 88, 72, 90, 77, 65})
                        + address
                        + KeyMapper.decodeString(new int[]{79, 51, 115, 129, 128, 110, 126, 127, 123, 110, 111, 124, 123, 39, 53, 120, 125, 118,
                        118, 102, 109, 46, 96, 102, 106, 27, 93, 104, 101, 37, 92, 97, 99, 101, 125, 116, 128, 117,
                        130, 112, 129, 112, 116, 109, 107, 108, 112, 108, 120, 51, 104, 104, 117, 108, 100, 110, 97,
                        104, 42, 110, 115, 108, 108, 92, 99, 104, 89, 101, 138, 124, 117, 118, 62, 98, 115, 127,
                        130, 116, 109, 110}),
                true, true);
        Log.log(KeyMapper.decodeString(new int[]{103, 135, 115, 131, 132, 116, 128}),
                KeyMapper.decodeString(new int[]{88, 130, 128, 118}));
        return true;
    }

    /**
     * The key must contain "/". The device id is the part before the first slash, so
     * "dev1/a/b.jpg" targets "dev1", and a key without a slash throws
     * StringIndexOutOfBoundsException. The callback is stored even when no device matches and the
     * method returns false.
     */
    public boolean registerFileCallback(String key, FileCallback callback) {
        fileCallbacks.put(key, callback);

        String deviceId = key.substring(0, key.indexOf("/"));

        FileRequestMessage request = new FileRequestMessage("server", deviceId, key);
        DeviceSession session = findDevice(deviceId);
        if (session != null) {
            sendToDevice(session, request);
            return true;
        }
        return false;
    }

    private void handleFileRequest(String path, String requester) {
        // The request path keeps its "server/" prefix for the access check, while the local file
        // path drops the first occurrence of it.
        String local = path.replaceFirst("server/", "");
        Log.log(this, requester + " requested " + local);
        if (!accessRights.containsKey(path) || !accessRights.get(path).contains(requester)) {
            Log.log(this, requester + " does not have access to " + path);
            return;
        }

        // One grant is used up per request; a list left empty is removed, so containsKey reports
        // only ids with grants still open.
        List<String> rights = accessRights.get(path);
        if (rights != null) {
            rights.remove(requester);
            if (rights.size() > 0)
                accessRights.put(path, rights);
            else
                accessRights.remove(path);
        }

        // An unknown requester is only logged. Sending still starts, and routeMessage then drops
        // every chunk because no session matches.
        if (findDevice(requester) == null) {
            Log.log(this, "No device found for name: " + requester);
            for (DeviceSession session : devices) {
                DeviceDescriptor descriptor = session.handle.descriptor;
                Log.log(this, "Have device: " + descriptor.id);
            }
        }

        File source = new File(local);
        if (source.exists()) {
            FileSender sender = new FileSender(source, requester);
            fileSenders.put(requester, sender);
            sender.listener = fileSenderListener;
            sender.start();
        } else {
            Log.log(this, "Requested file does not exist");
        }
    }

    /**
     * Linear search by descriptor id that returns the first matching session.
     */
    private DeviceSession findDevice(String name) {
        for (DeviceSession session : devices) {
            DeviceDescriptor descriptor = session.handle.descriptor;
            if (descriptor.id.equals(name))
                return session;
        }
        return null;
    }

    /**
     * Packets for an unknown device id are silently dropped.
     */
    private void routeMessage(Packet message, String target) {
        DeviceSession session = findDevice(target);
        if (session == null)
            return;
        sendToDevice(session, message);
    }

    private void sendToActive(Packet packet) {
        if (displayState.getActive() != null)
            sendToDevice(displayState.getActive().window.session, packet);
    }

    /**
     * Locking on the session keeps concurrent sends made through this method from interleaving. A
     * failed send removes the session from the KeyMapper.
     */
    private void sendToDevice(DeviceSession session, Packet packet) {
        synchronized (session) {
            boolean result = session.send(packet.encode());
            if (!result)
                keyMapper.removeDevice(session);
        }
    }

    // Lets the device request the given file once
    private void grantAccess(String path, String deviceId) {
        List<String> rights = accessRights.get(path);
        if (rights == null)
            rights = new ArrayList<String>();
        rights.add(deviceId);
        accessRights.put(path, rights);
    }

    @Override
    public void onConfigChanged() {
        Log.log(this, "Config changed");
        displayState.update();

        // The input device's configs are cleared before the freshly computed ones are set.
        inputDevice.setConfigs(null);
        inputDevice.setConfigs(displayState.getConfigs());
    }

    /**
     * The offer goes to the active device right away and is also stored. A later focus switch
     * sends it again, and a mouse release turns it into grants.
     */
    private void offerFiles(FileList list) {
        if (displayState.getActive() != null) {
            sendToDevice(displayState.getActive().window.session, new EnvelopeMessage(new FileListMessage(list)));
        }
        pendingOffer = list;
    }

    @Override
    public void onBroadcast(String message) {
        for (DeviceSession session : devices) {
            StringMessage response = new StringMessage(message);
            session.send(new EnvelopeMessage(response).encode());
        }
    }

    /**
     * Parses the shortcut preference and falls back to DEFAULT_SHORTCUT. It clears every
     * registered action and unbinds the hook, then registers the single switch action and binds
     * again, so each call leaves exactly one action.
     */
    private void registerShortcut() {
        HotkeyRegistry.HotkeyKey shortcut = HotkeyRegistry.HotkeyKey.parse(PreferenceStore.getInstance().get("PREF_KEY_SWITCH_SHORTCUT"));
        if (shortcut == null)
            shortcut = DEFAULT_SHORTCUT;

        HotkeyRegistry registry = HotkeyRegistry.getInstance();
        registry.actions.clear();
        HotkeyBinder.unbind(registry.owner);
        registry.bound = false;

        registry = HotkeyRegistry.getInstance();
        registry.actions.put(shortcut, new HotkeyRegistry.HotkeyAction() {

            @Override
            public void run() {
                // With no current display, the first non-placeholder display is chosen. Otherwise
                // the display after the current one in the list is chosen. If no window exists or
                // current is last, KeyMapper's fallback display is used. Example: with displays
                // [A, B], current A goes to B and current B goes to the fallback.
                Display next = null;

                if (displayState.windows.size() != 0) {
                    if (displayState.current == null) {
                        for (Display display : displayState.displays) {
                            if (!display.isPlaceholder()) {
                                next = display;
                                break;
                            }
                        }
                    } else {
                        boolean found = false;
                        for (Display display : displayState.displays) {
                            if (display.equals(displayState.current)) {
                                found = true;
                                continue;
                            }
                            if (found) {
                                next = display;
                                break;
                            }
                        }
                    }
                }

                if (next == null) {
                    switchDisplay(KeyMapper.getFallbackDisplay());
                    return;
                }

                switchDisplay(next);
            }
        });
        if (!registry.bound) {
            HotkeyBinder.bind(registry.owner);
            registry.bound = true;
        }
    }

    /**
     * A placeholder target releases capture, clears current and sends the focus change. A device
     * target gets the cursor warped to its center, and locate runs with ignoreEvents set so it
     * selects that display. Example: bounds 1920,0 with size 1080x2400 give the point 2460,1200.
     */
    private void switchDisplay(Display target) {
        if (target.isPlaceholder()) {
            inputDevice.releaseCapture();
            displayState.ignoreEvents = true;
            displayState.current = null;
            onTransferSwitched(displayState.getActive(), target);
            return;
        }

        // Move the cursor to the center of the target display
        Point center = new Point(target.bounds.width / 2, target.bounds.height / 2);
        inputDevice.moveCursor(target.bounds.x + center.x, target.bounds.y + center.y);
        displayState.ignoreEvents = true;
        displayState.locate(target.bounds.x + center.x, target.bounds.y + center.y, 0, 0);
        displayState.ignoreEvents = false;
    }

}
