(function () {
    bridge.onOpera(JSON.stringify(S_Opera));
    bridge.onSubmitOpera(JSON.stringify(S_SubmitOpera));
    bridge.onRemind(S_Remind, S_RemindEditable);
    if (S_Interrupted) {
        bridge.onInterrupted();
    }
    S_ShowTipBox = function (message) { bridge.showTipBox(message); };
    selectOrg = function (config) { bridge.onSelectOrg(JSON.stringify(config)); };
    openFile = function (url) { bridge.onFileOpen(url); };
    yunPanUpload = function (tableId, dbPath) { bridge.onYunPanUpload(tableId, dbPath); };
    var open = XMLHttpRequest.prototype.open, send = XMLHttpRequest.prototype.send;
    XMLHttpRequest.prototype.open = function (method, url) {
        this.bridgeUrl = url;
        return open.apply(this, arguments);
    };
    XMLHttpRequest.prototype.send = function (data) {
        var x = this;
        x.addEventListener('load', function () {
            bridge.onAjaxResponse(JSON.stringify({status: x.status, response: x.responseText, url: x.bridgeUrl, data: data || ''}));
        });
        return send.apply(this, arguments);
    };
})();
