(function () {
    var meta = document.createElement('meta');
    meta.name = 'viewport';
    meta.content = 'width=device-width, initial-scale=1';
    document.getElementsByTagName('head')[0].appendChild(meta);
    var attachments = document.getElementById('attachments');
    if (attachments) {
        attachments.style.display = 'none';
    }
})();
