// The built-in watch script: takes the watch's events, shows a text when the watch
// resumes and runs the sensor callbacks that it is sent.
var service = Packages.unnamed.SmartWatchService.instance;

service.setCallback(new Packages.unnamed.ServiceCallback({
    onMessage: function (msgId, param1, param2, param3) {
        if (msgId == 21)
            service.showMessage("Watch ready");
        else if (msgId == 28)
            eval(String(param1));
    }
}));
