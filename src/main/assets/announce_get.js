(function () {
    var list = [];
    var links = document.getElementsByTagName('a');
    for (var i = 0; i < links.length; i++) {
        var link = links[i].getAttribute('href') || '';
        if (link.indexOf('/$FILE/') >= 0) {
            link = link.replace(/^\//, '');
            list.push({id: link, name: links[i].textContent, size: links[i].getAttribute('data-size') || '', link: link});
        }
    }
    window['interface'].onFileLoad(JSON.stringify(list));
})();
