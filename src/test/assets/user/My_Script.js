var service = Packages.unnamed.SmartWatchService.instance;
service.setScreenState("dim");

function OnStart() {
    service.forwardEvent(1, 1, 1);
}
