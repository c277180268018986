javascript:interface.onMailLoad(JSON.stringify(mailData));
